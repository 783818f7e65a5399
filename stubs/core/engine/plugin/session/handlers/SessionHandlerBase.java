// Stand-in for the engine's session handler base: the installer that sets up a player session.
package core.engine.plugin.session.handlers;

import web.Service;

public abstract class SessionHandlerBase implements Service {
}
