// Stand-in for the framework's agent service interface.
package jex.agent.service;

public interface IAgentService {

  void initiation();

  void destroy();
}
