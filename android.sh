# Resource step: unpacks the AARs, runs Debian's aapt on the app's and the libraries' res, compiles R.
set -e
cd target
rm -rf res aar r; cp -r ../src/main/res .; mkdir -p aar r res/xml test-classes/com/android/tools
mv res/navigation/* res/xml || :; rm -rf res/navigation
S= P=com.cynetor.dynamicontent:com.cynetor.arenatm
for f in $(tr : ' ' <aars); do
 d=aar/$(basename $f .aar); unzip -qo $f -d $d; unzip -qo $d/classes.jar -d classes
 [ ! -d $d/res ] || S="$S -S $d/res" P=$P:$(sed -n 's/.*package="\([^"]*\).*/\1/p' $d/AndroidManifest.xml)
done
find res aar -name '*.xml' | xargs sed -i -E 's/<id /<item type="id" /g;s#</id>#</item>#g;s/(<attr) format="[^"]*"( name="android:)/\1\2/g;s#"@id/#"@+id/#g;s#@navigation/#@xml/#g'
aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S res $S -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages $P -F resources.ap_
F=$(find r -name R.java)
perl -0pi -e 's/( +public static final class )xml( \{.*?\n +\})/$&\n$1navigation$2/s' $F
javac -nowarn -d classes $F
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/resources.ap_\n' >test-classes/com/android/tools/test_config.properties
