/*
 * Declares an empty public class with no fields or methods.
 */
package pg.app.commonlib;

public class GameServiceManager
{
}
