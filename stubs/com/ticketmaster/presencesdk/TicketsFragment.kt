// Stand-in for the Presence SDK's tickets screen: a plain screen that says where it is.
package com.ticketmaster.presencesdk

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class TicketsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(requireContext()).apply {
            text = "Tickets"
            gravity = Gravity.CENTER
        }
}
