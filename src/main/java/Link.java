/**
 * An extension that takes commands by name; the return code is the extension's own.
 */
abstract class Link
{
 /**
  * Loaders treat a return of 0 as success.
  */
 public abstract int dispatch(String command,String arg);
}
