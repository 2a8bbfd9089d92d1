package kd.bos.entity.operate;

/** Stand-in for the platform's type of an operation service, handed to the facades as the owner. */
public interface IEntityOperateService {
}
