#!/bin/bash
# Unpacks the AARs (their classes into the class output), makes R for the app and the support libraries it uses,
# and packs the resources for Robolectric. Usage: aapt.sh AAR_DIR TARGET_DIR CLASSES_DIR (run by the build, see pom.xml)
set -e
aars=$1 target=$2 classes=$3
cd "$(dirname "$0")/.."
args=() packages=()
mkdir -p "$classes" "$target/generated-sources/r"
for aar in "$aars"/*.aar; do
    lib=${aar%.aar}
    rm -rf "$lib" && mkdir -p "$lib"
    (cd "$lib" && jar xf "$aar" && if [ -f classes.jar ]; then cd "$classes" && jar xf "$lib/classes.jar"; fi)
    [ -s "$lib/R.txt" ] || continue
    [ -d "$lib/res" ] && args+=(-S "$lib/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
