#!/bin/bash
# Puts the AARs' classes on the classpath and compiles the app's and the AARs' resources with
# Debian's aapt: R classes for the app, the range date picker and every library, and the resource
# apk that Robolectric loads (found through test_config.properties).
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/aar-res
args=() pkgs=com.selrorex.rangedatepicker
for file in $T/aars/*.aar; do
    name=$(basename "$file" .aar) aar=$T/aar/$(basename "$file" .aar)
    rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        jar="$aar/classes.jar"
        # The expandable list was built on the support library's RecyclerView: point it at AndroidX's.
        if [ "$name" = expandablerecyclerview ]; then
            echo "rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1" > $T/jarjar.rules
            java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process $T/jarjar.rules "$jar" $T/expandable.jar
            jar=$T/expandable.jar
        fi
        unzip -qo "$jar" -d $T/classes
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        rm -rf $T/aar-res/$name && cp -r "$aar/res" $T/aar-res/$name
        # aapt 1 rejects <id name="x"/> in values files.
        find $T/aar-res/$name -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        args+=(-S $T/aar-res/$name)
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
    fi
done
# Test-only AARs (Robolectric's androidx.test) hold classes alone.
mkdir -p $T/test-classes
for file in $T/test-aars/*.aar; do
    unzip -p "$file" classes.jar > $T/test-lib.jar && unzip -qo $T/test-lib.jar -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    --extra-packages "$pkgs" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=me.altenor.taxiapp
PROPS
