package belrinex;

public final class GameException extends Exception {
	/**
	 * 使用指定消息构造异常
	 * @param message 异常消息
	 */
	public GameException(String message) {
		super(message);
	}

	/**
	 * 使用另一个异常的消息构造异常
	 * @param cause 提供消息的异常
	 */
	public GameException(Throwable cause) {
		// Only the message is kept, not the cause itself; cause must not be null.
		super(cause.getMessage());
	}
}
