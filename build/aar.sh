#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the class path
# (target/classes) and generates R with Debian's aapt, then writes Robolectric's test_config.properties.
set -e
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/res-apk"
RES=(); PKGS="com.brirerix.opticatch.usbcamera:com.welrirel.fxc.sharpaccountimpl"
for aar in "$T"/aar/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -qo "$aar")
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar")
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && unzip -qo "$j"); done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$p"
  fi
done
# Robolectric's own AARs (androidx.test) go on the test class path only (surefire adds target/test-libs).
for aar in "$T"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  d="$T/aar-test/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" "$T/test-libs" && (cd "$d" && unzip -qo "$aar")
    [ -f "$d/classes.jar" ] && (cd "$T/test-libs" && unzip -qo "$d/classes.jar")
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" -A "$B/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/res-apk/resources.ap_" --extra-packages "$PKGS"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/res-apk/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.talveno.aifitness
P
# The JNI stand-in of the YuvUtil native library (stubs/native), loaded by com.serenegiant.utils.YuvUtil.
if [ -f "$B/stubs/native/YuvUtil.c" ]; then
  J=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  mkdir -p "$T/native"
  gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o "$T/native/libYuvUtil.so" "$B/stubs/native/YuvUtil.c"
fi
