package chat;

/**
  * Login request for a new user.
  */

public class NewUserLoginRequest extends UserLoginRequest {
  /**
    * Creates a new login request for the given user.
    * @param user <code>User</code> object.
    */
  public NewUserLoginRequest(User user) {
    super(user);
  }
}
