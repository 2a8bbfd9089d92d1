package kd.bos.facade.entity;

import java.util.Map;

import kd.bos.facade.FacadeResult;

/**
 * Stand-in for the platform's facade on an entity operation's lifecycle (service.IEntityLifecycleFacade):
 * the operation service adds its validators, has it run on the operation, and calls it back after it.
 */
public interface IEntityLifecycleFacade {

	FacadeResult addDefaultValidator(Map<String, Object> params);

	FacadeResult doExecute(Map<String, Object> params);

	FacadeResult callOperation(Map<String, Object> params);
}
