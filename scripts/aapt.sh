#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the unpacked AARs' classes on the class path
# (target/classes), then makes R (app package and each AAR's package) and the resource apk that
# Robolectric loads, with Debian's aapt. Argument: the build directory (target).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}/
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml 2>/dev/null || true)
  fi
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar")
  done
  [ -d "$dir"res ] && res_args+=(-S "${dir}res")
  if [ -f "$dir"AndroidManifest.xml ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s:' "${packages[@]}" com.brarera.iqos com.google.firebase)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "${extra%:}" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.brarera.store.PMIAPPM05578
PROPS
