#!/bin/bash
# Android build steps Maven has no plugin for here: unpacks each AAR's classes.jar into target/classes,
# fetches Cordova's old framework source (npm cordova-android@3.7.2) and runs Debian's aapt, which writes
# R.java for the app, its library packages and the AARs, and the resource apk Robolectric reads.
set -e
BASE="$(cd "$(dirname "$0")/.." && pwd)"
TARGET="${1:-$BASE/target}"
AAR="$TARGET/aar"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$TARGET/classes" "$TARGET/generated-sources/r"

# 1. AAR classes and resources
RES_ARGS=()
for a in "$AAR"/*.aar; do
  d="${a%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -q -o "$a")
  fi
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ]; then
    (cd "$TARGET/classes" && unzip -qq -o "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true) && touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
for j in "$AAR"/*.jar; do
  [ -f "$j.unpacked" ] || { (cd "$TARGET/classes" && unzip -qq -o "$j" -x 'META-INF/*' 2>/dev/null || true) && touch "$j.unpacked"; }
done

# 2. Cordova 3.7.2 framework source
if [ ! -d "$TARGET/cordova/package/framework/src" ]; then
  mkdir -p "$TARGET/cordova"
  (cd "$TARGET/cordova" && npm pack --silent cordova-android@3.7.2 >/dev/null && tar xzf cordova-android-3.7.2.tgz)
fi

# 3. R classes and the resource apk
EXTRA=com.mivatro.uilib
for d in "$AAR"/*/; do
  if [ -f "$d/AndroidManifest.xml" ] && [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && EXTRA="$EXTRA:$p"
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.apk" "${ASSETS[@]}"
# The app's own Manifest class is in the sources; the generated ones are not used.
find "$TARGET/generated-sources/r" -name Manifest.java -delete

# BuildConfig of the app package
mkdir -p "$TARGET/generated-sources/r/com/syrarel/dongcai"
cat > "$TARGET/generated-sources/r/com/syrarel/dongcai/BuildConfig.java" <<'EOF'
package com.syrarel.dongcai;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.syrarel.dongcai";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
EOF
