/*
 * Read-only contract for fetching the whole directory as lists: organizations, organization heads,
 * people, part-time posts and direct leaders. YzjServiceFactory returns a public-cloud or
 * private-cloud implementation of it.
 */
package kd.bas.tenant.service.interfaces;

import java.util.List;

import kd.bas.tenant.model.YzjOrg;
import kd.bas.tenant.model.YzjOrgAdmin;
import kd.bas.tenant.model.YzjPartJob;
import kd.bas.tenant.model.YzjPerson;
import kd.bas.tenant.model.YzjPersonSuperior;

/**
 * 读取云之家的组织、人员、兼职、负责人和直接上级
 */
public interface IYzjService {

    List<YzjOrg> getAllOrg();

    List<YzjOrgAdmin> getAllOrgAdmin();

    List<YzjPerson> getAllUser();

    List<YzjPartJob> getAllUserPartJob();

    List<YzjPersonSuperior> getAllUserSuperior();
}
