/*
 * Spring-managed entry point for the cache system. It requires a registry factory and a data
 * loader manager before use. It creates and starts one `CacheApplication` bean per application
 * info, registering its bean definition on the fly when none exists. Data loading and clearing go
 * to the `DataLoaderManager`, while definition registration, unregistration and clearing go to the
 * per-application `DefinitionRegistry` from the registry factory. Each overload without an
 * application info uses the application info of the container's current cache application from
 * `ContainerHolder`.
 */
package com.jallavia.hollyhock.cache.manager;

import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.container.ContainerHolder;
import com.jallavia.hollyhock.cache.core.CacheApplication;
import com.jallavia.hollyhock.cache.core.CacheInstance;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.executor.NameGenerator;
import com.jallavia.hollyhock.cache.factory.CacheFactory;
import com.jallavia.hollyhock.cache.loader.CacheLoadException;
import com.jallavia.hollyhock.cache.loader.DataLoaderManager;
import com.jallavia.hollyhock.cache.processor.CrudException;
import com.jallavia.hollyhock.cache.processor.CrudProcessorFactory;
import com.jallavia.hollyhock.cache.registry.DefinitionRegistry;
import com.jallavia.hollyhock.cache.registry.RegistryFactory;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 缓存管理器
 */
public class CacheManager implements InitializingBean, DisposableBean, ApplicationContextAware {
    private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);

    /**
     * 存储中心注册者工厂
     */
    private RegistryFactory registryFactory;

    /**
     * 增删改处理工厂
     */
    private CrudProcessorFactory crudProcessorFactory;

    /**
     * 缓存的工厂类
     */
    private CacheFactory cacheFactory;

    /**
     * 缓存名称生成器
     */
    private NameGenerator cacheNameGenerator;

    /**
     * 数据加载接口提供者
     */
    private DataLoaderManager dataLoaderManager;

    /**
     * Must be configurable, because its bean factory is used to register new bean definitions.
     */
    protected ConfigurableApplicationContext applicationContext;

    /*
     * (non-Javadoc)
     *
     * @see
     * org.springframework.context.ApplicationContextAware#setApplicationContext
     * (org.springframework.context.ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Throws `ClassCastException` if the context is not a `ConfigurableApplicationContext`.
        this.applicationContext = (ConfigurableApplicationContext) applicationContext;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Only the registry factory and the data loader manager are required. The CRUD processor
        // factory, cache factory and name generator may be left unset.
        if (registryFactory == null) {
            throw new IllegalArgumentException("registryFactory cann't be null!");
        }

        if (dataLoaderManager == null) {
            throw new IllegalArgumentException("dataLoaderManager cann't be null!");
        }
    }

    @Override
    public void destroy() throws Exception {
    }

    /**
     * 读取所有存储中心信息
     */
    public void readApplicationInfosFromRegistry() {
        // Starts a `CacheApplication` for every application info the registry returns, one after
        // another.
        List<SysApplicationInfo> applicationInfoList = registryFactory.getAllApplicationInfos();
        for (SysApplicationInfo applicationInfo : applicationInfoList) {
            readApplicationInfosFromRegistry(applicationInfo);
        }
    }

    /**
     * 执行 CacheApplication 初始化
     *
     * @param applicationInfo
     */
    public void readApplicationInfosFromRegistry(SysApplicationInfo applicationInfo) {
        // The cast requires a bean factory that also accepts bean definitions, which lets a new
        // `CacheApplication` be defined at runtime.
        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) applicationContext.getBeanFactory();
        CacheApplication application = null;
        try {
            // A missing definition is the normal first-time case: the exception is swallowed and
            // `application` stays null, which leads to the registration below.
            application = applicationContext.getBean(CacheApplication.SPRING_BEAN_NAME_PREFIX + applicationInfo.getApplication(),
                    CacheApplication.class);
        } catch (NoSuchBeanDefinitionException e) {// NOSONAR this Exception is
            // normal
        }
        if (application == null) {
            // Passes the product line, application group, application, registry factory and CRUD
            // processor factory to the new bean as property values.
            BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
                    .genericBeanDefinition(CacheApplication.class);
            BeanDefinition beanDefinition = beanDefinitionBuilder.getBeanDefinition(); // NOSONAR
            beanDefinition.getPropertyValues().addPropertyValue("productLine", applicationInfo.getProductLine());
            beanDefinition.getPropertyValues().addPropertyValue("applicationGroup", applicationInfo.getApplicationGroup()); // NOSONAR
            beanDefinition.getPropertyValues().addPropertyValue("application", applicationInfo.getApplication());
            beanDefinition.getPropertyValues().addPropertyValue(CacheApplication.PROPERTY_NAME_REGISTRYFACTORY, registryFactory);
            beanDefinition.getPropertyValues().addPropertyValue(CacheApplication.PROPERTY_NAME_CRUD_PROCESSOR_FACTORY, crudProcessorFactory);
            // The cache factory and name generator are added only when set, so otherwise those
            // properties are left unset on the bean.
            if (cacheFactory != null) {
                beanDefinition.getPropertyValues().addPropertyValue(CacheApplication.PROPERTY_NAME_CACHE_FACTORY, cacheFactory);
            }
            if (cacheNameGenerator != null) {
                beanDefinition.getPropertyValues().addPropertyValue(CacheApplication.PROPERTY_NAME_CACHE_NAME_GENERATOR, cacheNameGenerator);
            }
            // Registered under the same prefixed name used for the lookup above, so a second call
            // finds it and skips this branch.
            beanDefinitionRegistry.registerBeanDefinition(CacheApplication.SPRING_BEAN_NAME_PREFIX + applicationInfo.getApplication(),
                    beanDefinition);
        }

        // Fetched again so both branches end with the bean; for a newly registered definition this
        // call is what creates the instance.
        application = applicationContext.getBean(CacheApplication.SPRING_BEAN_NAME_PREFIX + applicationInfo.getApplication(),
                CacheApplication.class);
        // Runs on every call, including when the bean already existed.
        application.start();
    }

    /**
     * 加载指定缓存的数据
     * 当前调用线程的缓存所属的存储中心。
     *
     * @param cacheName
     * @throws CacheLoadException
     * @throws CrudException
     */
    public void loadData(String cacheName) throws CacheLoadException, CrudException {
        // Resolves the application info from the container's current cache application, then loads
        // as the two-argument overload does.
        loadData(ContainerHolder.getInstance()
                .getContainer()
                .getCurrentCacheApplication()
                .getApplicationInfo(), cacheName);
    }

    /**
     * 加载指定缓存的数据
     *
     * @param applicationInfo
     * @param cacheName
     * @throws CacheLoadException
     * @throws CrudException
     */
    public void loadData(SysApplicationInfo applicationInfo, String cacheName) throws CacheLoadException, CrudException {
        // The whole reload, including which loader is used, is done by the data loader manager.
        dataLoaderManager.reload(applicationInfo, cacheName);
    }

    /**
     * 向状态注册中心通知指定缓存的当前状态
     * 当前调用线程的缓存所属的存储中心。
     *
     * @param cacheName
     */
    public void localCacheReload(String cacheName) {
        localCacheReload(ContainerHolder.getInstance()
                .getContainer()
                .getCurrentCacheApplication()
                .getApplicationInfo(), cacheName);
    }

    /**
     * 向状态注册中心通知指定缓存的当前状态
     *
     * @param applicationInfo
     * @param cacheName
     */
    public void localCacheReload(SysApplicationInfo applicationInfo, String cacheName) {
        // Looks up the running application in the container, not in the Spring context.
        CacheApplication cacheApplication = ContainerHolder.getInstance()
                .getContainer()
                .getCacheApplication(applicationInfo);

        // A missing application is logged and raised as an unchecked exception, not as
        // `CacheLoadException`.
        if (cacheApplication == null) {
            String message = "cache【" + cacheName + "】: get cacheApplication by applicationInfo【" + applicationInfo
                    + "】 is null!";
            logger.error(message);
            throw new CacheUncheckedException(message);
        }

        CacheInstance<?> cache = cacheApplication.getCache(cacheName);
        // Sends the cache's definition and its current status to the status registry for that
        // application.
        registryFactory.getStatusRegistry(applicationInfo).notify(cache.getCacheDefinition(), cache.getStatus());
    }

    /**
     * 注册新的缓存定义
     *
     * @param definition
     */
    public void registerCacheDefinition(CacheDefinitionImpl<?> definition) {
        // 自动设置applicationInfo
        if (definition.getApplicationInfo() == null) {
            // Fills in the application info only when it is absent, using the current cache
            // application, so an explicit value is kept.
            definition.setApplicationInfo(ContainerHolder.getInstance()
                    .getContainer()
                    .getCurrentCacheApplication()
                    .getApplicationInfo());
        }

        // Registers with the registry that belongs to the definition's application, so the same
        // registry factory serves every application.
        DefinitionRegistry definitionRegistry = registryFactory.getDefinitionRegistry(definition.getApplicationInfo());
        definitionRegistry.register(definition);
    }

    /**
     * 注销缓存定义
     *
     * @param definition
     */
    public void unregisterCacheDefinition(CacheDefinitionImpl<?> definition) {
        // Unlike registration, no default is filled in; the definition's application info is used
        // as it stands.
        DefinitionRegistry definitionRegistry = registryFactory.getDefinitionRegistry(definition.getApplicationInfo());
        definitionRegistry.unregister(definition);
    }

    /**
     * 清理所有定义
     */
    public void clearAllDefinition() {
        // Clears the definitions of the current cache application only.
        clearAllDefinition(ContainerHolder.getInstance()
                .getContainer()
                .getCurrentCacheApplication()
                .getApplicationInfo());
    }

    /**
     * 清理所有定义
     *
     * @param applicationInfo
     */
    public void clearAllDefinition(SysApplicationInfo applicationInfo) {
        // Removes every definition held by that application's registry.
        DefinitionRegistry definitionRegistry = registryFactory.getDefinitionRegistry(applicationInfo);
        definitionRegistry.clear();
    }

    /**
     * 清理指定缓存的数据
     * 清理当前调用线程的缓存所属的存储中心。
     *
     * @param cacheName
     * @throws CrudException
     * @throws CacheLoadException
     */
    public void clearData(String cacheName) throws CrudException, CacheLoadException {
        // Uses the current cache application, as `loadData` does.
        clearData(ContainerHolder.getInstance()
                .getContainer()
                .getCurrentCacheApplication()
                .getApplicationInfo(), cacheName);
    }

    /**
     * 清理指定缓存的数据
     *
     * @param applicationInfo
     * @param cacheName
     * @throws CrudException
     * @throws CacheLoadException
     */
    public void clearData(SysApplicationInfo applicationInfo, String cacheName) throws CrudException,
            CacheLoadException {
        // Clearing is carried out entirely by the data loader manager.
        dataLoaderManager.clear(applicationInfo, cacheName);
    }

    /**
     * @return the registryFactory
     */
    public RegistryFactory getRegistryFactory() {
        return registryFactory;
    }

    /**
     * @param registryFactory the registryFactory to set
     */
    public void setRegistryFactory(RegistryFactory registryFactory) {
        // Read on every registry-related call; `afterPropertiesSet` rejects null.
        this.registryFactory = registryFactory;
    }

    /**
     * @return the cacheFactory
     */
    public CacheFactory getCacheFactory() {
        return cacheFactory;
    }

    /**
     * @param cacheFactory the cacheFactory to set
     */
    public void setCacheFactory(CacheFactory cacheFactory) {
        // Captured into a bean definition only when a `CacheApplication` is first registered, so
        // applications already defined keep the earlier value.
        this.cacheFactory = cacheFactory;
    }

    /**
     * @return the cacheNameGenerator
     */
    public NameGenerator getCacheNameGenerator() {
        return cacheNameGenerator;
    }

    /**
     * @param cacheNameGenerator the cacheNameGenerator to set
     */
    public void setCacheNameGenerator(NameGenerator cacheNameGenerator) {
        // Like the cache factory, it takes effect only for applications registered after it is
        // set.
        this.cacheNameGenerator = cacheNameGenerator;
    }

    /**
     * @return the dataLoaderManager
     */
    public DataLoaderManager getDataLoaderManager() {
        return dataLoaderManager;
    }

    /**
     * @param dataLoaderManager the dataLoaderManager to set
     */
    public void setDataLoaderManager(DataLoaderManager dataLoaderManager) {
        // Read on each load and clear call; `afterPropertiesSet` rejects null.
        this.dataLoaderManager = dataLoaderManager;
    }

    /**
     * @return the crudProcessorFactory
     */
    public CrudProcessorFactory getCrudProcessorFactory() {
        return crudProcessorFactory;
    }

    /**
     * @param crudProcessorFactory the crudProcessorFactory to set
     */
    public void setCrudProcessorFactory(CrudProcessorFactory crudProcessorFactory) {
        // Passed to each newly registered `CacheApplication`; when unset, null is passed.
        this.crudProcessorFactory = crudProcessorFactory;
    }

}
