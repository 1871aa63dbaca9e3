/*
 * Builds a title row above a WebView in code, taking both from the fragment's arguments.
 */
package com.cynetor.dynamicontent.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * The in-app web view: shows the "title" argument above a WebView that loads the "url" argument.
 */
class WebViewFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws without arguments, and the "url" argument must be present; a missing title leaves
        // the text empty.
        val arguments = requireArguments()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = arguments.getString("title")
                setPadding(48, 32, 48, 32)
            })
            addView(WebView(context).apply {
                settings.javaScriptEnabled = true
                // With a WebViewClient set, links that are followed load inside this WebView
                // instead of leaving the app.
                webViewClient = WebViewClient()
                loadUrl(arguments.getString("url")!!)
            }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
