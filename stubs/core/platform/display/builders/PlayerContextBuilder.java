// Stand-in for the player context builder: the player display context a content library is made with.
package core.platform.display.builders;

public class PlayerContextBuilder {
}
