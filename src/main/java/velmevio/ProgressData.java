package velmevio;

/** Saved settings (ScreenRenderer.progress); volume to enabled are saved by saveProgress in this order. */
final class ProgressData
{
	int volume, stage, difficulty, score;
	boolean enabled;
	int mode, value;
}
