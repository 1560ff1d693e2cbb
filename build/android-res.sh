#!/usr/bin/env bash
# Build step run by Maven (generate-sources): turns the AARs copied to target/aar-files into what
# javac and Robolectric need, since Maven itself puts no AAR on a class path.
#  - each AAR's classes.jar is unpacked into target/classes (test-only AARs into target/test-classes);
#  - each AAR's res/ gets the fix-ups Debian's aapt 1 needs, then aapt makes R.java for the app and
#    every library package, and the resource APK;
#  - Robolectric's com/android/tools/test_config.properties is written for the tests.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
libres=$target/aar-res
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$libres" "$gen"

# AARs whose classes only the tests use, and AARs whose resources stay out of the app.
test_only="monitor espresso-idling-resource"
classes_only="support-compat monitor espresso-idling-resource"

rm -rf "$aars"; mkdir -p "$aars"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$aars/$name" && unzip -qo "$aar" -d "$aars/$name"
done

res_args=()
packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  out=$target/classes
  [[ " $test_only " == *" $name "* ]] && out=$target/test-classes
  if [ -f "$dir/classes.jar" ]; then
    (cd "$out" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  fi
  [[ " $classes_only " == *" $name "* ]] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fixed=$libres/$name
    rm -rf "$fixed"; cp -r "$dir/res" "$fixed"
    # aapt 1 fix-ups: <id name="x"/> in values, no format on android: attributes, forward @id/ in layouts.
    find "$fixed" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$fixed" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$fixed")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.bribetia.withsound2021
EOF
