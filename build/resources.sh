#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs were copied to target/aar: unpacks them,
# puts their classes on the class path (target/classes), compiles the resources with Debian's aapt
# into target/resources.ap_ with R for the app and for each library package, and tells Robolectric
# where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] && continue
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
done
# aapt v1 rejects <id name="x"/> (lifecycle, savedstate), a format on a redeclared android:
# attribute (constraintlayout) and a forward @id/x (material): each is written in the form it takes.
sed -i -E -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' "$out"/aar/*/res/values/values.xml
sed -i 's|"@id/|"@+id/|g' "$out"/aar/*/res/layout*/*.xml

res=() packages=()
for dir in "$out"/aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview keeps the R class given in src/main/java.
    [ "$package" != androidx.cardview ] && packages+=("$package")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.rennetec.kegel_exercises
PROPS
