#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, links the app's
# res/ with theirs through Debian's aapt (R classes + target/resources.ap_), writes Robolectric's
# test_config.properties and lays target/app-src: every source file (src/main/java, stubs/main) except those in
# build/left-out.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/app-src"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/app-src"

resdirs=()
packages=()
for scope in compile provided runtime test; do
  [ -d "$T/aars/$scope" ] || continue
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    x="$T/aar-x/$name"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out"
    # the library classes alone, for compile checks that must not see the app's own classes
    [ -f "$x/classes.jar" ] && [ "$scope" != test ] && unzip -qo "$x/classes.jar" -d "$T/aar-classes"
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
    [ "$scope" = test ] && continue
    if [ -d "$x/res" ]; then
      find "$x/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$x/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      resdirs+=(-S "$x/res")
    fi
    if [ -s "$x/R.txt" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      packages+=("$pkg")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -A src/main/assets -S src/main/res "${resdirs[@]}" \
  --custom-package com.melvovio.deutschepostag36783 ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melvovio.deutschepostag36783
PROPS

# Sources: every .java/.kt under src/main/java and stubs/main but the files still left out (build/left-out.txt,
# one repository path a line).
grep -vE '^\s*(#|$)' build/left-out.txt | sed 's/[[:space:]]*#.*//' | sort -u > "$T/left-out.sorted"
find src/main/java stubs/main -type f \( -name '*.java' -o -name '*.kt' \) 2>/dev/null | sort > "$T/all-sources"
comm -23 "$T/all-sources" "$T/left-out.sorted" | while read -r f; do
  rel=${f#src/main/java/}; rel=${rel#stubs/main/}
  mkdir -p "$T/app-src/$(dirname "$rel")"
  ln -s "$PWD/$f" "$T/app-src/$rel"
done
