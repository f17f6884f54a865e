#!/bin/bash
# Unpacks the AARs that Maven fetched (target/aars), puts their classes on the class paths,
# links src/main/res with their res through Debian's aapt (R.java for the app and each AAR
# package, and the resource apk that Robolectric reads) and writes test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
RES_ARGS=()
PKGS=()
for d in $T/aars/*/; do
  name=$(basename "$d")
  out=$T/classes
  case "$name" in monitor-*|espresso-*) out=$T/test-classes ;; esac
  if [ ! -f "$out/.unpacked-$name" ]; then
    [ -f "$d/classes.jar" ] && (cd "$out" && unzip -qo "$OLDPWD/$d/classes.jar")
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && unzip -qo "$OLDPWD/$j"); done
    touch "$out/.unpacked-$name"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the project keeps its own R for this package
  [ "$pkg" = com.google.android.play.corecommon ] && pkg=
  if [ -d "$d/res" ] && [ "$(ls -A "$d/res")" ]; then
    r=$T/aar-res/$name
    if [ ! -d "$r" ]; then
      cp -r "$d/res" "$r"
      # values for API 30 and later name attrs that this framework-res lacks
      rm -rf "$r"/values-v3[0-9]*
      # three rewrites that Debian's aapt (Android 10) needs
      find "$r" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e '/android:lStar/d' {} +
    fi
    RES_ARGS+=(-S "$r")
  fi
  [ -n "$pkg" ] && [ "$out" = $T/classes ] && PKGS+=("$pkg")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I $FRAMEWORK --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_
# androidx.core reads the colour lightness under android:lStar first; with that attr dropped above,
# its index points at the library's own lStar
grep -rl 'ColorStateListItem_lStar = ' $T/generated-sources/r | xargs -r sed -i -E \
  's/^( *)public static (final )?int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/'
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelromex.babytracker_android
PROPS
