package com.seldania.sanscreen.task.sessions;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.task.TaskTemplateData;
import com.seldania.sanscreen.task.TaskException;
import com.seldania.sanscreen.task.interfaces.data.template.TaskTemplate;
import com.seldania.sanscreen.task.interfaces.data.template.TaskTemplateInstance;

import javax.ejb.Remote;

/**
 * Remote view: templates and instances are passed as serialized copies. An id created by
 * addTemplate or addTemplateInstance is known to the caller only through the returned long. The
 * arrays from getAllTemplateData and getStorages are snapshots taken at the time of the call.
 */
@Remote
public interface TaskTemplateSession
{
  /**
   * Portable global JNDI name used for lookup. The part after "!" must equal this interface's
   * fully qualified name, so a rename or package move has to update this string too.
   */
  public static final String JNDI_NAME = "java:global/compose/TaskTemplateSessionEJB!com.seldania.sanscreen.task.sessions.TaskTemplateSession";

  /**
   * Adds a new template instance.
   * @param templateInstance
   * @return template instance id of the newly created instance.
   *
   * @throws TaskException
   */
  long addTemplateInstance(TaskTemplateInstance templateInstance) throws TaskException;

  /**
   * Updates the given template instance with the updated template parameters.
   * @param templateInstance
   * @throws TaskException
   */
  void updateTemplateInstance(TaskTemplateInstance templateInstance) throws TaskException;

  /**
   * Gets a populated TaskTemplateInstance object with the given taskId
   * @param taskId
   * @return template instance with the requested task Id.
   */
  TaskTemplateInstance getTemplateInstance(long taskId) throws TaskException;

  /**
   * Adds a new template after creating a new Template instance.
   * @param template template with populated fields
   * @return template id for the newly created template.
   * @throws TaskException
   */
  long addTemplate(TaskTemplate template) throws TaskException;

  /**
   * Remove the given template
   * @param templateId
   * @throws TaskException
   */
  void removeTemplate(long templateId) throws TaskException;

  /**
   * Update the given template with the user changes
   * @param template
   * @throws TaskException
   */
  void updateTemplate(TaskTemplate template) throws TaskException;

  /**
   * Checks if the given template Name exits in db.
   * @param templateName
   * @return true if given name exits in db
   * @throws TaskException
   */
  boolean isTemplateNameExist(String templateName) throws TaskException;

  /**
   * Returns the template data objects for all the available templates.
   * @return list of templates data objs available in system.
   * @throws TaskException
   */
  TaskTemplateData[] getAllTemplateData() throws TaskException;

  /**
   * Gets a populated TaskTemplate object with the given templateId
   * @param templateId
   * @return template object for the given template.
   */
  TaskTemplate getTemplate(long templateId) throws TaskException;

  /**
   * Gets the available storages
   * @return all availables storages
   */
  Device[] getStorages() throws TaskException;

  /**
   * Check in template with the given id exists in db
   *
   * @param templateId
   * @return  true if given template exits
   * @throws TaskException
   */
  boolean isTemplateExist(long templateId) throws TaskException;

  /**
   * Check in the given template in in use or not
   *
   * @param templateId
   * @return  true if given template is in use
   * @throws TaskException
   */
  boolean isTemplateInUse(long templateId) throws TaskException;
}
