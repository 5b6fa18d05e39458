#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes, or target/test-classes for the
# test-only ones) and runs Debian's aapt: R for the app and every library package, and the
# resources APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes/com/android/tools target/generated-sources/r
res=() packages=()
for scope in compile test; do
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    for aar in $(tr ':' '\n' < "target/aars-$scope.txt"); do
        # Named by the whole path: android.arch core and lifecycle both have a runtime-1.1.1.aar.
        dir="$out/${aar//\//_}"
        [ -d "$dir" ] && continue
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # Exit 11: the jar holds nothing but META-INF.
            [ -f "$jar" ] && { unzip -qqo "$jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; }
        done
        [ "$scope" = test ] && continue
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
        # The AndroidX resources clash with the support library's; their R classes still come
        # out right through --extra-packages.
        case "$aar" in */androidx/*) ;; *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;; esac
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=mx.valdenia.recargacelchiapas
PROPS
