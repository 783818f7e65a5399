// Stand-in for a main-screen list renderer: the type of the renderers a list manager holds.
package core.content.render.list;

public interface ListRenderer {
}
