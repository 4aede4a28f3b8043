/** A player of the current game: name, avatar, score and the counters the turns keep. */
final class SaveSlot
{
    /**
     * The tests read name, score and lives by reflection, so those names must stay.
     */
    String name;
    String scoreText;
    int avatar;
    int score;
    int baseScore;
    int lives;
    int streak;
    int progress;
    int bonus;
    int index;
}
