package kd.bos.list;

/** Stand-in for the platform's list model: the entity whose records the list shows. */
public interface IListModel {

	String getEntityId();
}
