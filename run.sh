#!/usr/bin/env bash
# Starts the program in its runnable folder dist/target/app (built by `mvn verify`):
#   bash run.sh [audiofile [ms]] | debug | invisible | kill
# Starts the sound stand-in first where the machine has no sound card.
here=$(cd "$(dirname "$0")" && pwd)
. "$here/stubs/sound/start.sh"
# the program runs in its own folder: a file argument is made absolute first
[ -e "$1" ] && set -- "$(readlink -f "$1")" "${@:2}"
cd "$here/dist/target/app" || exit 1
exec java -Dfile.encoding=UTF-8 -Djava.library.path=. -cp 'lib/*' gui.GuiMain "$@"
