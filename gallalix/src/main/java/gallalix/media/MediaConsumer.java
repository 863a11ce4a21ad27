/*
 * Empty type with no methods of its own.
 */
package gallalix.media;

public interface MediaConsumer
{
}
