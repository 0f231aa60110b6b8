#!/usr/bin/env bash
# The build's Android step, run by Maven (exec-maven-plugin) with the build folder as $1.
# Maven puts no AAR on a class path and there is no Android SDK here, so this script
#  - unpacks the AARs that Maven copied to <build>/aars and adds their classes.jar and libs/*.jar
#    to the class paths (androidx.test ones to the test path only),
#  - runs Debian's aapt over the app's res and every library's res (the app's first: the leftmost -S
#    wins; androidx res clash with support-compat 28 and are left out), which writes R for the app and
#    each library package, and the resource APK that Robolectric loads,
#  - writes Robolectric's test_config.properties.
set -euo pipefail
BUILD=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FR=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$BUILD/exploded"
for aar in "$BUILD"/aars/*.aar; do
  d=$BUILD/exploded/$(basename "$aar" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  case $(basename "$d") in androidx.test.*) out=$BUILD/test-classes;; *) out=$BUILD/classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
done

ORDERED=""
for p in design appcompat-v7 recyclerview-v7 cardview-v7 customtabs coordinatorlayout transition support-media-compat support-compat; do
  ORDERED="$ORDERED $BUILD/exploded/com.android.support.$p-28.0.0"
done
for d in "$BUILD"/exploded/*; do case " $ORDERED " in *" $d "*) ;; *) ORDERED="$ORDERED $d";; esac; done
SARGS=() PKGS=""
for d in $ORDERED; do
  case $(basename "$d") in androidx.*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  SARGS+=(-S "$d/res")
  PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done

GEN=$BUILD/generated-sources/r
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${SARGS[@]}" \
  -A "$ROOT/src/main/assets" -I "$FR" --extra-packages "${PKGS#:}" -J "$GEN" -F "$BUILD/app.ap_"
# The committed com/solletor/newsmix/Manifest.java stands for the one aapt writes.
rm -f "$GEN/com/solletor/newsmix/Manifest.java"

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/app.ap_
android_custom_package=com.solletor.newsmix
EOF
