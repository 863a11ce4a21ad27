/*
 * Shared by the foot pedal stand-ins: a pedal is "plugged in" while the file
 * named by an environment variable exists, and the file holds its state.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* Reads the pedal file named by variable var into buf; 0 when there is no pedal. */
static int pedal_read(const char *var, char *buf, size_t n) {
	const char *name = getenv(var);
	FILE *f = name ? fopen(name, "r") : NULL;
	if (!f)
		return 0;
	size_t len = fread(buf, 1, n - 1, f);
	fclose(f);
	buf[len] = 0;
	buf[strcspn(buf, " \r\n")] = 0;
	return 1;
}
