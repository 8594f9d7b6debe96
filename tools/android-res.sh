#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): unpacks every AAR that Maven copied to target/aars,
# merges their classes into target/aar-classes, and runs Debian's aapt over the app's res/ and the
# AARs' res/ to make com.nornenix.R (and the libraries' R), the resource package Robolectric loads,
# and the test_config.properties that points Robolectric at it.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/aar-classes" "$target/generated-sources/r" "$target/robolectric"
mkdir -p "$target/aar" "$target/aar-classes" "$target/generated-sources/r" "$target/robolectric/com/android/tools"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$target/aar-classes" && jar xf "$dir/classes.jar"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # this aapt knows ids only as <item type="id">
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$target/aar-classes/META-INF"
# The support 28 AARs and their AndroidX twins both define some attrs with enum/flag values; this
# aapt takes a second definition as a conflict, so in the AARs' copies a definition after the first
# (the app's own res/ counts first) is dropped; in a styleable, its name stays.
if [ ${#res_args[@]} -gt 0 ]; then
  printf '%s\n' "${res_args[@]}" | grep -v '^-S$' | python3 -c '
import re, sys, glob
seen = set()
attr = re.compile(r"<attr\b([^>]*?)(/>|>.*?</attr>)", re.S)
for res in [sys.argv[1]] + sys.stdin.read().split():
    for f in sorted(glob.glob(res + "/values*/*.xml")):
        text = open(f, encoding="utf-8").read()
        def once(m):
            name = re.search(r"name=\"([^\"]+)\"", m.group(1)).group(1)
            if name.startswith("android:") or ("format=" not in m.group(1) and m.group(2) == "/>"):
                return m.group(0)
            if name in seen:
                before = m.string[:m.start()]
                inside = before.rfind("<declare-styleable") > before.rfind("</declare-styleable>")
                return "<attr name=\"%s\"/>" % name if inside else ""
            seen.add(name)
            return m.group(0)
        out = attr.sub(once, text)
        if out != text and res != sys.argv[1]:
            open(f, "w", encoding="utf-8").write(out)
' "$base/src/main/res"
fi
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" "${extra[@]}" -F "$target/resources.ap_"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.nornenix
PROPS
