// Stand-in for the web layer's start-up service: every engine installer is started once with the dispatcher.
package web;

public interface Service {
	void start(Dispatcher dispatcher);
}
