package chat;

/**
  * Login request of a user. The server sends it back with the result
  * (1 logged in, 2 refused), a message, and on success the user's data.
  */

public class UserLoginRequest implements java.io.Serializable {
  public User user;
  /**
   * Set by the server: 1 logged in, 2 refused. It stays 0 until the server answers.
   */
  public int result;
  public String message;

  /**
    * Creates a new login request for the given user.
    * @param user <code>User</code> object.
    */
  public UserLoginRequest(User user) {
    this.user = user;
  }
}
