#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# (initialize) has copied every resolved AAR to target/aar/*.aar.
#  1. unzips each AAR to target/aar/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes, where javac (compile) and surefire (test class path) see them;
#  2. aapt (v1, Debian) links the app's res + every AAR's res against Debian's
#     framework-res.apk: R.java for com.rallelio.westplane, com.renlemex.ad and every AAR package
#     with an R.txt (same ids) -> target/generated-sources/r ; compiled resources + binary
#     manifest -> target/resources.ap_ (Robolectric reads it via test_config.properties).
set -euo pipefail
base=$1 out=$2
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $fw ]; then
  if [ "$(id -u)" = 0 ]; then
    echo "installing aapt android-framework-res (apt)"
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
  else
    echo "need: sudo apt-get install -y aapt android-framework-res" >&2; exit 1
  fi
fi

gen=$out/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$out/classes"
res=(-S "$base/src/main/res")   # first wins; later ones are overlays
pkgs=com.renlemex.ad
for aar in "$out"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand <id name="x"/> (lifecycle, savedstate) -> <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g; s|</id>|</item>|g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # the library's code uses its own R class
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I $fw \
  --extra-packages "$pkgs" -J "$gen" -F "$out/resources.ap_"
