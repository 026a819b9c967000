#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this
# unpacks each AAR, puts its classes on the class path (test-only AARs on the test class path),
# links the app's res/ with every AAR's res/ through Debian's aapt into target/resources.ap_ and
# the R classes, and tells Robolectric where the packed table and the manifest are.
# Arguments: main AARs, test AARs (each a ':'-joined list) and framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
main_aars=$1 test_aars=$2 framework=$3
target=$PWD/target
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # aar, class output folder; prints the unpacked folder
    local dir="$target/aars/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
    done
    echo "$dir"
}

res_args=() packages=()
IFS=: read -ra aars <<< "$main_aars"
for aar in "${aars[@]}"; do
    dir=$(unpack "$aar" "$target/classes")
    [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview's R is kept by hand in src/main/java with fixed ids
    if [[ -s $dir/R.txt && -n $pkg && $pkg != androidx.cardview ]]; then packages+=("$pkg"); fi
done
IFS=: read -ra test_only <<< "$test_aars"
for aar in "${test_only[@]}"; do
    [[ ":$main_aars:" == *":$aar:"* ]] || unpack "$aar" "$target/test-classes" > /dev/null
done

assets=()
[[ -d src/main/assets ]] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" -S src/main/res "${res_args[@]}" \
    "${assets[@]}" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.aldazo.siteclues.mtrparts
PROPS
