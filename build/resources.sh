#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes onto the class paths, their
# resources (rewritten where Debian's aapt v1 refuses them) to aapt, which makes R for the app and
# every library package and the resources apk that Robolectric loads.
# Usage: build/resources.sh [OUT]  (OUT defaults to target; build/check.sh passes its own folder)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
OUT=${1:-$T}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ "$OUT" = "$T" ]; then
    rm -rf "$T/aar" "$T/aar-classes"
    mkdir -p "$T/aar" "$T/aar-classes" "$T/test-aar-classes"
    for f in "$T"/aars/*.aar; do
        name=$(basename "$f" .aar)
        dir="$T/aar/$name"
        unzip -q -o "$f" -d "$dir"
        # androidx.test:monitor comes with Robolectric and belongs to the tests alone.
        classes="$T/aar-classes"
        case "$name" in monitor-*) classes="$T/test-aar-classes" ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
    done
fi

rm -rf "$OUT/r"
mkdir -p "$OUT/r" "$OUT/classes" "$OUT/test-classes/com/android/tools"
cp -r "$T/aar-classes/." "$OUT/classes/"
cp -r "$T/test-aar-classes/." "$OUT/test-classes/"

args=(-S src/main/res)
packages=()
for dir in "$T"/aar/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com\.app\.esld$' | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
    -I "$FRAMEWORK" -J "$OUT/r" -F "$OUT/resources.apk" --extra-packages "$extra"

javac -nowarn -d "$OUT/classes" $(find "$OUT/r" -name R.java)

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$OUT" && pwd)/resources.apk
android_custom_package=com.app.esld
PROPS
