package chat;

/**
  * Login request for an existing user.
  */

public class ExistingUserLoginRequest extends UserLoginRequest {
  /**
    * Creates a new login request for the given user.
    * @param user <code>User</code> object.
    */
  public ExistingUserLoginRequest(User user) {
    // This class adds no state of its own; only its type differs from UserLoginRequest.
    super(user);
  }
}
