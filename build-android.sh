#!/usr/bin/env bash
# Build steps Maven has no plugin for, run by pom.xml in the initialize phase:
# AAR classes onto the class path, R and the resource apk from aapt for Robolectric,
# the native stand-in libmfsdk, and the TLS set-up that points the code's hosts at stubs/.
set -euo pipefail
target=$1 java_home=$2
root=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated
mkdir -p "$gen/r" "$gen/native" "$gen/tls" "$target/classes" "$target/test-classes/com/android/tools"

# AARs: classes.jar and libs/*.jar into target/classes, res/ kept for aapt. The old support
# library's resources clash with androidx's, and the Facebook UI's need AppCompat: both are left
# out of aapt, as nothing that runs here reads them.
packages=() resdirs=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar) out=$gen/aar/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
    done
    [ -d "$out/res" ] && find "$out/res" -name '*.xml' -path '*values*' \
      -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  case $name in support-*|customtabs-*|facebook-common-*|facebook-login-*) continue;; esac
  if [ -n "$(ls -A "$out/res" 2>/dev/null)" ]; then
    resdirs+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done

# R for the app and every AAR package with resources, and the apk Robolectric reads.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${resdirs[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen/r" -F "$gen/resources.ap_" \
  2>&1 | { grep -v "nothing matches overlay" || true; }
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$gen/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
EOF

# The native library mfsdk: a stand-in returning the key from MFSDK_KEY.
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
  "$root/stubs/mfsdk.c" -o "$gen/native/libmfsdk.so"

# The code's fixed hosts resolve to this machine, which holds a certificate for them.
hosts="sdk.example events.example cdn.game.example report.game.example"
for h in $hosts localhost; do echo "127.0.0.1 $h"; done > "$gen/tls/hosts"
if [ ! -f "$gen/tls/trust.p12" ]; then
  cd "$gen/tls"
  keytool -genkeypair -keystore server.p12 -storetype PKCS12 -storepass changeit -alias stubs \
    -keyalg RSA -dname CN=sdk.example -validity 3650 \
    -ext SAN=dns:sdk.example,dns:events.example,dns:cdn.game.example,dns:report.game.example
  keytool -exportcert -keystore server.p12 -storepass changeit -alias stubs -file stubs.cer
  keytool -importcert -noprompt -keystore trust.p12 -storetype PKCS12 -storepass changeit \
    -alias stubs -file stubs.cer
fi
