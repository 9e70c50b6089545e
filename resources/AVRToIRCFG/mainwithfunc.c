/* AVRToIRCFG fixture: main calls func, which branches and calls itself. */
#include <stdint.h>

volatile int16_t result;

__attribute__((noinline)) int16_t func(int16_t a)
{
	if (a > 10)
		return func(a - 10) + 1;
	return a + 1;
}

int main(void)
{
	result = func(result);
	return 0;
}
