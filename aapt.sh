#!/usr/bin/env bash
# Maven runs this in generate-sources, after copying the AARs into target/aar (runtime) and
# target/aar-test (test). It unpacks their classes where javac and surefire see them, has Debian's
# aapt make R and the resource apk from the app's res and the libraries' res, gives each library
# package an R of its own, and tells Robolectric where the manifest and the apk are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
APP=com.zenrarel.spelling.application
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res=(-S src/main/res)
pkgs=()
for aar in "$T"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar-x/$name
    unzip -qo "$aar" -d "$d"
    out=$T/classes
    [ -f "$T/aar/$name.aar" ] || out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$out" = "$T/classes" ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/res" ] || continue
    # aapt v1 reads neither <id name=".."/> in values, nor format= on android:* attrs of a
    # declare-styleable, nor an "@id/x" in a layout before x is declared.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    res+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

# Library classes read their own R: each library package's R extends the app's, field for field.
r=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$r"
types=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$r")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    [ "$p" = "$APP" ] && continue
    mkdir -p "$T/generated-sources/r/${p//.//}"
    {
        echo "package $p;"
        echo "public final class R {"
        for t in $types; do echo "    public static final class $t extends $APP.R.$t {}"; done
        echo "}"
    } > "$T/generated-sources/r/${p//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
EOF
