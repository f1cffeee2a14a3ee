#!/bin/bash
# Unpacks the support library AARs that Maven copied to target/aars, puts their classes beside the
# app's, and has Debian's aapt make R and the compiled resources (target/android/resources.ap_)
# that Robolectric loads through com/android/tools/test_config.properties.
set -e
FRAMEWORK="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/android" src/main/assets
RES=()
PACKAGES=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
        androidx.*) out="$T/test-classes" ;;
        *)
            out="$T/classes"
            if [ -d "$dir/res" ]; then
                RES+=(-S "$dir/res")
            fi
            PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    fi
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${RES[@]}" -A src/main/assets \
    --extra-packages "$EXTRA" \
    -J "$T/generated-sources/r" -F "$T/android/resources.ap_"
ROOT=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$ROOT/$T/android/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.lanvifen.app
PROPS
