/**
 * Checked exception that stores its constructor string and returns just that string from toString.
 */
public class BadArraySizeException extends Exception
{
  public BadArraySizeException(String inVal)
  {
     message = inVal;
  }

  public String toString()
  {
     return message;
  }

  private String message;
}
