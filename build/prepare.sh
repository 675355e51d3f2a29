#!/usr/bin/env bash
# Readies the Android parts that Maven can't: the androidx AARs' classes and resources, R through Debian's aapt,
# Robolectric's test_config.properties, and the native library that OperateInitializer loads.
set -euo pipefail
base=$1
target=$2
aars=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/native"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  out=$aars/$name
  rm -rf "$out"
  mkdir -p "$out"
  unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$out" 2>/dev/null || true
  [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$out/res" ]; then
    # aapt 1 knows neither <id name=".."/> in values nor the API 31 attribute android:lStar
    find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=cn.m4399.operate
PROPS

gcc -shared -fPIC -o "$target/native/libm4399OperateSDKNative.so" "$base/src/main/jni/m4399OperateSDKNative.c"
