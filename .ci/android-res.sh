#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has
# copied every AAR dependency (compile + test scope) to target/aar/<groupId>.<artifactId>-<version>.aar
#  1. put each AAR's classes.jar and libs/*.jar on the class path (extracted into target/classes)
#  2. aapt (v1) links app + library resources against the API 29 framework-res.apk:
#     R.java for the app and for every library that has resources (--extra-packages),
#     and target/resources.ap_ (binary resources + compiled manifest) for Robolectric.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/generated-sources/r"
rm -rf "$T/generated-sources/r"/*
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do   # unzip exit 11: an -x pattern matched nothing
    unzip -qo "$j" -d "$T/classes" -x META-INF/MANIFEST.MF module-info.class 2>/dev/null || [ $? = 11 ]
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 does not know the short form <id name="x"/> (aapt2 does)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
pkgs+=(com.zentelio.open.login)   # the login module's R (same resources as the app's)
rm -f "$T"/aar/*.aar   # copied afresh by every build: no stale versions after a version change
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_" 2>&1 | { grep -v 'nothing matches overlay file' || true; }
echo "aapt: R for app + ${#pkgs[@]} library packages, ${#res[@]} -S args -> $T/resources.ap_"
