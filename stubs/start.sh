#!/usr/bin/env bash
# Builds JScan, lays out the installed program in installed/ and starts it through the stand-in
# of the host plug-in platform (stubs/de.bramezo.trizia). Arguments are handed to the program.
set -euo pipefail
repo="$(cd "$(dirname "$0")/.." && pwd)"
# Files named relative to the folder the script was started from, as absolute paths
files=()
for arg in "$@"; do
	case "$arg" in /*) files+=("$arg") ;; *) files+=("$PWD/$arg") ;; esac
done
cd "$repo"
rm -rf de.bramezo.scan/target/dependency
mvn -q -B -DskipTests package dependency:copy-dependencies -DincludeScope=runtime -Dmdep.useRepositoryLayout=true

inst="$repo/installed"
rm -rf "$inst/plugins"
mkdir -p "$inst/plugins" "$inst/update" "$inst/themes"
# plugins/<artifactId>_<version>/<artifactId>.jar for the program and each library it runs with
find de.bramezo.scan/target/dependency -name '*.jar' | while read -r jar; do
	version="$(basename "$(dirname "$jar")")"
	name="$(basename "$(dirname "$(dirname "$jar")")")"
	mkdir -p "$inst/plugins/${name}_$version"
	cp "$jar" "$inst/plugins/${name}_$version/$name.jar"
done
version="$(sed -n 's/.*<plugin [^>]*version="\([^"]*\)".*/\1/p' de.bramezo.scan/target/classes/plugin.xml)"
mkdir -p "$inst/plugins/de.bramezo.scan_$version"
cp de.bramezo.scan/target/de.bramezo.scan.jar "$inst/plugins/de.bramezo.scan_$version/"
cp stubs/de.bramezo.trizia/target/de.bramezo.trizia.jar "$inst/"
cp de.bramezo.scan/config.properties.sample de.bramezo.scan/docTypes.xml.sample "$inst/"
# CustomMetalTheme finds its folder through the class-path file themes/current (the Metal defaults)
cp -n de.bramezo.gui/src/test/resources/themes/current "$inst/themes/"

cd "$inst"
# The scanner is SANE's test device, reached through the scanimage stand-in in stubs/sane
export PATH="$repo/stubs/sane:$PATH"
run=(java -cp de.bramezo.trizia.jar de.bramezo.trizia.Platform "${files[@]}")
if [ -z "${DISPLAY:-}" ]; then
	exec xvfb-run -a -s "-screen 0 1280x1024x24" "${run[@]}"
fi
exec "${run[@]}"
