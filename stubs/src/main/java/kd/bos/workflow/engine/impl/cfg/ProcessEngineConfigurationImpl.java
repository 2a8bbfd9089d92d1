package kd.bos.workflow.engine.impl.cfg;

/** Stand-in for the workflow engine's configuration, handed to the engine's entity managers. It holds nothing here. */
public class ProcessEngineConfigurationImpl {
}
