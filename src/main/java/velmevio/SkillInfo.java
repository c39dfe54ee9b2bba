package velmevio;

/** One entry of PlayerActions.skills: the value for each level. */
final class SkillInfo {

    int[] levelValues;
}
