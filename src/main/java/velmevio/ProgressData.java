package velmevio;

/** Saved settings (ScreenRenderer.progress); volume to enabled are saved by saveProgress in this order. */
final class ProgressData
{
	int volume, stage, speed, score;
	boolean enabled;
	int mode, value;
}
