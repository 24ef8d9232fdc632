/*
 * Declares an ApiClient subclass that adds no methods or state.
 */
package app.api;

public class LegacyForumApi extends ApiClient
{
}
