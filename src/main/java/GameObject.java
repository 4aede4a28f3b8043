/** An entry of the sprite list that run() allocates. */
final class GameObject
{
}
