#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies put the AARs in target/aar.
# For each AAR: unpack classes.jar and libs/*.jar into target/classes, collect its res/ and package;
# then link all resources with aapt (R classes into target/generated-sources/aapt, resources into
# target/android/app.ap_) and write Robolectric's test_config.properties.
set -euo pipefail
cd "${1:-$(dirname "$0")/..}"
base="$(pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
manifest="$base/src/main/AndroidManifest.xml"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$target/aar-unpacked" "$target/generated-sources/aapt"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/aapt" "$target/android" \
         "$target/test-classes/com/android/tools"

res_args=()
packages=(com.fensatec.libVideoMiniGame)
shopt -s nullglob
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    [ -n "$pkg" ] && [[ " ${packages[*]} " != *" $pkg "* ]] && packages+=("$pkg")
  fi
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/aapt" \
  -F "$target/android/app.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/android/app.ap_
android_merged_manifest=$manifest
PROPS
echo "aapt: linked $(( ${#res_args[@]} / 2 )) AAR res dirs; extra packages: $extra"
