#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (target/aars-*.txt) and runs Debian's aapt over the app's
# res and theirs: R sources go to target/generated-sources/r, the resource table to
# target/resources.ap_. Classes of the compile AARs go to target/classes, of the test-only ones to
# target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aars" "$t/generated-sources/r" "$t/assets"
mkdir -p "$t/aars" "$t/generated-sources/r" "$t/assets" "$t/classes" "$t/test-classes"

compile=$(tr ':' '\n' < "$t/aars-compile.txt")
res_args=(-S src/main/res)
packages=(com.countrypicker)
for aar in $(tr ':' '\n' < "$t/aars-test.txt"); do
    dir="$t/aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    classes="$t/test-classes"
    if grep -qxF "$aar" <<< "$compile"; then
        classes="$t/classes"
        if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
        if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$t/assets/"; fi
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        if [ -f "$dir/R.txt" ] && [ ! -f "src/main/java/${package//.//}/R.java" ]; then
            packages+=("$package")
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A "$t/assets" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
