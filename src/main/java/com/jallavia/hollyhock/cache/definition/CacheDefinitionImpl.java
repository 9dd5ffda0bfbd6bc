/*
 * Holds the full description of one cache: its name, owning application, the class whose objects
 * it stores, its column and index definitions, and its loader, eviction and caching flags. Factory
 * methods build an instance from a class and use the class name as the cache name unless one is
 * given. Callers then fill columns and indexes through the put methods or setters. The name is
 * kept both as the inherited name and inside applicationCacheName, and setName and
 * setApplicationInfo keep the two in step. usable() checks the columns against the cache class by
 * reflection, while genericEquals and equals compare two definitions at different strictness.
 */
package com.jallavia.hollyhock.cache.definition;

import com.jallavia.hollyhock.cache.annotation.Ignored;
import com.jallavia.hollyhock.cache.datatype.CacheDataType;
import com.jallavia.hollyhock.cache.datatype.DataTypeRegistry;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 缓存定义类
 */
@SuppressWarnings("unchecked")
public class CacheDefinitionImpl<CacheDTO> extends AbstractDefinition implements CacheDefinition {

	/**
	 * cacheType is transient, so it is not serialized. cacheTypeName carries the class across, and
	 * generateCacheTypeByName restores cacheType from it with a chosen class loader.
	 */
	private static final long serialVersionUID = 2241913817457262972L;
	
	/**
	 * 可用性条件(完全匹配)
	 */
	public static final String USABLE_CONDITION_FULL = "full";
	/**
	 * 可用性条件(概率匹配)
	 */
	public static final String USABLE_CONDITION_PROBABLE = "probable";
	/**
	 * 检查索引相同
	 */
	private boolean indexCheck = false;
	/**
	 * 加载器定义
	 */
	private DataLoaderDefinition dataLoader;
	/**
	 * 回收策略定义
	 */
	private EvictionPolicyDefinition evictionPolicy;
	/**
	 * 默认查询索引定义
	 */
	private IndexDefinition primaryKey;
	/**
	 * 缓存对应BO的Class
	 */
	private transient Class<CacheDTO> cacheType;
	/**
	 * 缓存对应BO的Class名称
	 */
	private String cacheTypeName;
	/**
	 * 是否整体加载
	 */
	private boolean entireLoad = true;
	/**
	 * 是否启用二级缓存(二级缓存为分布式缓存)
	 */
	private boolean enabledL2Cache = true;
	/**
	 * 是否启用本地缓存(一级缓存)
	 */
	private boolean enabledLocalCache = false;
	/**
	 * 可用性条件 ; probable --表示只检查（field比column)多，不检查column比field多. full --表示都要检查 .
	 */
	private String usableCondition = USABLE_CONDITION_PROBABLE;

	/**
	 * 本地缓存值变更监听器列表
	 */
	private List<String> localCacheValueChangeListeners;
	/**
	 * 资源分配类型
	 */
	private String resourceAssignType;
	/**
	 * 资源分配列名
	 */
	private String resourceAssignColumnName;

	/**
	 * 缓存名称
	 */
	private ApplicationCacheName applicationCacheName = new ApplicationCacheName();
	/**
	 * 索引定义列表
	 */
	private Map<String, IndexDefinition> indexs = new ConcurrentHashMap<String, IndexDefinition>();
	/**
	 * 列定义列表
	 */
	private Map<String, ColumnDefinition> columns = new ConcurrentHashMap<String, ColumnDefinition>();

	/**
	 * Builds a definition with only the field defaults: probable usability check, L2 cache on,
	 * local cache off and whole load on. The name, cache type and application info come later
	 * through setters, and usable() reflects on cacheType.
	 */
	public CacheDefinitionImpl() {
	}

	/**
	 * Uses the class's fully qualified name as the cache name, so two caches over one class need
	 * the overload that takes a name.
	 */
	public static <CacheDTO> CacheDefinitionImpl<CacheDTO> newInstance(SysApplicationInfo applicationInfo, Class<CacheDTO> cacheType) {
		return new CacheDefinitionImpl<CacheDTO>(applicationInfo, cacheType);
	}

	public static <CacheDTO> CacheDefinitionImpl<CacheDTO> newInstance(SysApplicationInfo applicationInfo, Class<CacheDTO> cacheType, String name) {
		return new CacheDefinitionImpl<CacheDTO>(applicationInfo, cacheType, name);
	}
	/**
	 * Builds a definition without application info; applicationCacheName stays as first created
	 * until setApplicationInfo or setName fills it.
	 */
	public static <CacheDTO> CacheDefinitionImpl<CacheDTO> newInstance( Class<CacheDTO> cacheType) {
		return new CacheDefinitionImpl<CacheDTO>( cacheType);
	}

	public static <CacheDTO> CacheDefinitionImpl<CacheDTO> newInstance(Class<CacheDTO> cacheType, String name) {
		return new CacheDefinitionImpl<CacheDTO>(  cacheType, name);
	}
	
	@Override
	public SysApplicationInfo getApplicationInfo() {
		// Reads through applicationCacheName; no separate application field is kept.
		return applicationCacheName.getApplicationInfo();
	}

	public void setApplicationInfo(SysApplicationInfo applicationInfo) {
		this.applicationCacheName.setApplicationInfo(applicationInfo);

		// Copies the current name in as well, so the application-scoped name is complete whichever
		// of name and application info was set first.
		this.applicationCacheName.setCacheName(this.getName());
	}

	/**
	 * 把cacheTypeName翻译成cacheType;
	 * 
	 * @return
	 */
	public boolean generateCacheTypeByName(ClassLoader classLoader) {
		// Resolves cacheTypeName with Spring's ClassUtils against the given loader. Any failure,
		// such as an unknown class or a null name, yields false and leaves cacheType as it was.
		try {
			this.cacheType = (Class<CacheDTO>) ClassUtils.forName(cacheTypeName, classLoader);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private CacheDefinitionImpl(SysApplicationInfo applicationInfo, Class<CacheDTO> cacheType) {
		this(applicationInfo, cacheType, cacheType.getName());
	}

	private CacheDefinitionImpl(SysApplicationInfo applicationInfo, Class<CacheDTO> cacheType, String name) {
		super(name);
		this.cacheType = cacheType;
		// setApplicationInfo reads getName(), so super(name) must have run first for the cache
		// name to be right.
		this.setApplicationInfo(applicationInfo);
		// cacheTypeName is set from the class given here, even when a separate cache name is
		// passed.
		this.cacheTypeName = cacheType.getName();

		this.applicationCacheName.setApplicationInfo(applicationInfo);
		this.applicationCacheName.setCacheName(name);
	}

	
	private CacheDefinitionImpl( Class<CacheDTO> cacheType) {
		this( cacheType, cacheType.getName());
	}

	private CacheDefinitionImpl(  Class<CacheDTO> cacheType, String name) {
		// Unlike the constructor that takes application info, this leaves applicationCacheName
		// without application info or cache name.
		super(name);
		this.cacheType = cacheType;
		this.cacheTypeName = cacheType.getName();
	}

	@Override
	public boolean genericEquals(Definition obj) {
		// A looser match than equals. This definition must hold every column of obj with the same
		// name and data type class, and it may have extra columns; loader, eviction policy and
		// primary key are not compared. For example, columns {id, name, age} here against {id,
		// name} in obj pass, while the reverse fails at the count check.
		if (obj != null && (obj instanceof CacheDefinitionImpl)) {
			if (!obj.getName().equals(this.getName())) {
				return false;
			}

			CacheDefinitionImpl<?> compareTable = (CacheDefinitionImpl<?>) obj;
			if (!compareTable.getApplicationCacheName().equals(this.getApplicationCacheName())) {
				return false;
			}

			// Quick reject: if this definition has fewer columns, some column of obj cannot be
			// present here.
			if (columnsCounts() < compareTable.columnsCounts()) {
				return false;
			}

			for (ColumnDefinition target : compareTable.getColumns().values()) {
				ColumnDefinition column = this.getColumnDefinition(target.getName());
				if (column == null || !column.genericEquals(target)) {
					return false;
				}
			}

			// Only this definition's indexCheck flag decides whether indexes are compared. When it
			// is on, each index of obj must exist here under the same name and match by
			// IndexDefinition.genericEquals.
			if (this.indexCheck) {
				for (IndexDefinition target : compareTable.getIndexs().values()) {
					IndexDefinition index = this.getIndexDefinition(target.getName());
					if (index == null || !index.genericEquals(target)) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the live map, so callers that add or remove entries change this definition directly;
	 * the same holds for getColumns.
	 */
	public Map<String, IndexDefinition> getIndexs() {
		return indexs;
	}

	public Map<String, ColumnDefinition> getColumns() {
		return columns;
	}

	public int columnsCounts() {
		return this.columns.size();
	}

	/**
	 * Replaces the concurrent map with the caller's map as is; thread safety and null handling
	 * then follow that map.
	 */
	public void setIndexs(Map<String, IndexDefinition> indexs) {
		this.indexs = indexs;
	}

	public void setColumns(Map<String, ColumnDefinition> columns) {
		this.columns = columns;
	}

	public int indexsCounts() {
		return this.indexs.size();
	}

	public ColumnDefinition getColumnDefinition(String name) {
		return this.columns.get(name);
	}

	public IndexDefinition getIndexDefinition(String name) {
		return this.indexs.get(name);
	}

	public void putIndexDefinition(IndexDefinition index) {
		// Keyed by the index's own name, so a second index with the same name replaces the first.
		// The default ConcurrentHashMap rejects a null name with NullPointerException.
		this.indexs.put(index.getName(), index);
	}

	/**
	 * 比较列定义是否都在字段中存在;
	 * 
	 * @return
	 */
	protected boolean compareColumnDefinitionsAndClassFields() {
		// 比较列定义是否都在字段中存在。
		for (ColumnDefinition columnDefinition : this.columns.values()) {
			// Each column must name a field of cacheType, superclasses included as findField
			// searches them. That field's type must be known to DataTypeRegistry, and its data
			// type class must match the column's. Static and @Ignored fields are not excluded in
			// this direction.
			try {
				Field field = ReflectionUtils.findField(cacheType, columnDefinition.getName());
				if (field == null) {
					return false;
				}
				CacheDataType dataType = DataTypeRegistry.getInstance().getDataType(field.getType());
				if (dataType == null) {
					return false;
				}

				ColumnDefinition targetColumnDefinition = ColumnDefinition.newInstance(field.getName(), dataType);
				// Builds a column from the field and compares it by name and data type class; the
				// first mismatch ends the scan with false.
				if (!columnDefinition.genericEquals(targetColumnDefinition)) {
					return false;
				}
			} catch (SecurityException e) {
				// A SecurityException from the reflective lookup counts as a mismatch rather than
				// propagating.
				return false;
			}
		}
		return true;
	}

	/**
	 * 比较字段是否都存在于列定义中。
	 * 
	 * @return
	 */
	protected boolean compareClassFieldsAndColumnDefinitions() {

		// 创建boolean封装类。
		class BooleanWrapper {
			/**
			 * Mutable holder for the result, because the anonymous callback below can only capture
			 * a final local and must still report back.
			 */
			boolean value;

			BooleanWrapper(boolean value) {
				this.value = value;
			}

			public boolean getValue() {
				return value;
			}

			public void setValue(boolean value) {
				this.value = value;
			}
		}

		// Starts true, so a class with no qualifying fields passes.
		final BooleanWrapper result = new BooleanWrapper(true);

		// 比较字段是否都存在于列定义中。
		ReflectionUtils.doWithFields(cacheType, new ReflectionUtils.FieldCallback() {

			// Called by ReflectionUtils.doWithFields for each field declared in cacheType and its
			// superclasses.
			public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
				if (!result.getValue()) {// 已经发现了。则不再处理。
					return;
				}
				// 排除忽略字段与静态字段。
				if (AnnotatedElementUtils.isAnnotated(field, Ignored.class) || Modifier.isStatic(field.getModifiers())) {
					return;
				}
				// A field whose type has no registered data type is skipped, so it never needs a
				// column.
				CacheDataType dataType = DataTypeRegistry.getInstance().getDataType(field.getType());
				if (dataType == null) {
					return;
				}
				ColumnDefinition columnDefinition = ColumnDefinition.newInstance(field.getName(), dataType);
				// A missing column gives null and genericEquals(null) returns false. So every
				// registered, non-static, non-ignored field must have a column with the same name
				// and data type class.
				ColumnDefinition targetColumnDefinition = columns.get(field.getName());
				result.setValue(columnDefinition.genericEquals(targetColumnDefinition));
			}
		});
		return result.getValue();
	}

	/**
	 * 当可用时返回true 否则返回flase.
	 * 
	 * @return
	 */
	public boolean usable() {
		// full checks both directions. probable checks only that each qualifying field has a
		// matching column, so extra columns are allowed. Any other value, null included, makes the
		// definition unusable. Example: fields id and name, both of registered types, with columns
		// id, name and age pass under probable but fail under full, because age has no field.
		if (USABLE_CONDITION_FULL.equals(usableCondition)) {
			return compareClassFieldsAndColumnDefinitions() && compareColumnDefinitionsAndClassFields();
		} else if (USABLE_CONDITION_PROBABLE.equals(usableCondition)) {
			return compareClassFieldsAndColumnDefinitions();
		} else {
			return false;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Stricter than genericEquals. Besides name and application cache name, it requires equal
		// loader, eviction policy and primary key (each may be null on both sides) and equal
		// column and index maps. cacheType, the flags and the listeners are not compared.
		if (obj != null && (obj instanceof CacheDefinitionImpl)) {

			CacheDefinitionImpl<?> compareTable = (CacheDefinitionImpl<?>) obj;
			if (!compareTable.getName().equals(this.getName())) {
				return false;
			}

			if (!compareTable.getApplicationCacheName().equals(this.getApplicationCacheName())) {
				return false;
			}
			if (!ObjectUtils.nullSafeEquals(dataLoader, compareTable.dataLoader)) {// dataLoader
				return false;
			}

			if (!ObjectUtils.nullSafeEquals(this.evictionPolicy, compareTable.evictionPolicy)) {// evictionPolicy
																								// 可为空
				return false;
			}

			if (!ObjectUtils.nullSafeEquals(this.primaryKey, compareTable.primaryKey)) {// primaryKey
																						// 可为空
				return false;
			}
			// Map equality compares entries by key and by ColumnDefinition.equals, that is name
			// and data type class.
			if (!columns.equals(compareTable.getColumns())) {// columns 不可为空
				return false;
			}
			if (!indexs.equals(compareTable.getIndexs())) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines application info and name in the usual 31-based way: result = 31 * (31 +
		// appInfoHash) + nameHash.
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getApplicationInfo().hashCode();
		result = prime * result + this.getName().hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Prints the header attributes, then primary key, loader and eviction policy (blank when
		// null), then each index; columns are not printed.
		StringBuilder buf = new StringBuilder();

		buf.append("<CacheDefinition ");

		buf.append(" productLine='" + this.getApplicationInfo().getProductLine() + "'");
		buf.append(" applicationGroup='" + this.getApplicationInfo().getApplicationGroup() + "'");
		buf.append(" application='" + this.getApplicationInfo().getApplication() + "'");

		buf.append(" name='" + this.getName() + "'");
		buf.append(" cacheTypeName='" + cacheTypeName + "'");
		buf.append(" enabledL2Cache='" + enabledL2Cache + "'");
		buf.append(" enabledLocalCache='" + enabledLocalCache + "'");
		buf.append(" localCacheValueChangeListeners='" + localCacheValueChangeListeners + "'");
		buf.append(" >\n\t");

		buf.append(this.primaryKey == null ? "" : this.primaryKey);
		buf.append("\n\t");
		buf.append(this.dataLoader == null ? "" : this.dataLoader);
		buf.append("\n\t");
		buf.append(this.evictionPolicy == null ? "" : this.evictionPolicy);
		buf.append("\n\t");

		buf.append("<IndexDefinitions>\n");
		for (IndexDefinition indexDefinition : indexs.values()) {
			buf.append("\t\t");
			buf.append(indexDefinition);
		}
		buf.append("\t</IndexDefinitions>\n");
		buf.append("</CacheDefinition>");
		return buf.toString();
	}

	public boolean isIndexCheck() {
		return indexCheck;
	}

	public void setIndexCheck(boolean indexCheck) {
		this.indexCheck = indexCheck;
	}

	public DataLoaderDefinition getDataLoader() {
		return dataLoader;
	}

	public void setDataLoader(DataLoaderDefinition dataLoaderDefinition) {
		this.dataLoader = dataLoaderDefinition;
	}

	public EvictionPolicyDefinition getEvictionPolicy() {
		return evictionPolicy;
	}

	public void setEvictionPolicy(EvictionPolicyDefinition evictionPolicyDefinition) {
		this.evictionPolicy = evictionPolicyDefinition;
	}

	public IndexDefinition getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(IndexDefinition primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * 获取缓存对应的BO的Class
	 * 
	 * @return
	 */
	public Class<CacheDTO> getCacheType() {
		return cacheType;
	}

	/**
	 * Unchecked cast: the class is stored without checking it against CacheDTO, and cacheTypeName
	 * is left unchanged.
	 */
	public void setCacheType(Class<?> cacheType) {
		this.cacheType = (Class<CacheDTO>) cacheType;
	}

	/**
	 * Keyed by column name, so a repeated name replaces the earlier column.
	 */
	public void putColumnDefinition(ColumnDefinition columnDefinition) {
		columns.put(columnDefinition.getName(), columnDefinition);
	}

	public boolean isEntireLoad() {
		return entireLoad;
	}

	public void setEntireLoad(boolean entireLoad) {
		this.entireLoad = entireLoad;
	}

	public boolean isEnabledL2Cache() {
		return enabledL2Cache;
	}

	public void setEnabledL2Cache(boolean enabledL2Cache) {
		this.enabledL2Cache = enabledL2Cache;
	}

	public boolean isEnabledLocalCache() {
		return enabledLocalCache;
	}

	public void setEnabledLocalCache(boolean enabledLocalCache) {
		this.enabledLocalCache = enabledLocalCache;
	}

	public List<String> getLocalCacheValueChangeListeners() {
		return localCacheValueChangeListeners;
	}

	public void setLocalCacheValueChangeListeners(List<String> localCacheValueChangeListeners) {
		this.localCacheValueChangeListeners = localCacheValueChangeListeners;
	}

	public String getCacheTypeName() {
		return cacheTypeName;
	}

	public void setCacheTypeName(String cacheTypeName) {
		this.cacheTypeName = cacheTypeName;
	}

	public String getUsableCondition() {
		return usableCondition;
	}

	/**
	 * usable() recognises only the values of USABLE_CONDITION_FULL and USABLE_CONDITION_PROBABLE;
	 * any other value makes it return false.
	 */
	public void setUsableCondition(String usableCondition) {
		this.usableCondition = usableCondition;
	}

	public String getResourceAssignType() {
		return resourceAssignType;
	}

	public void setResourceAssignType(String resourceAssignType) {
		this.resourceAssignType = resourceAssignType;
	}

	public String getResourceAssignColumnName() {
		return resourceAssignColumnName;
	}

	public void setResourceAssignColumnName(String resourceAssignColumnName) {
		this.resourceAssignColumnName = resourceAssignColumnName;
	}

	@Override
	public ApplicationCacheName getApplicationCacheName() {
		return this.applicationCacheName;
	}

	@Override
	public void setName(String name) {
		// Updates applicationCacheName too, so both copies of the name stay equal.
		super.setName(name);
		this.applicationCacheName.setCacheName(name);
	}

}
