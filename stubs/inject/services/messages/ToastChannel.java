// Stand-in for the engine's message channels: the kind of a message shown to the user.
package inject.services.messages;

public enum ToastChannel {
	INFO, ALERT
}
