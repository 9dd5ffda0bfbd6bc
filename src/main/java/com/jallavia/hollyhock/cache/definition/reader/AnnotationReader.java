/*
 * Builds a cache definition for a class by reflection and from its @EnhancedCache annotation. read
 * first creates the definition and turns each non-static field that is not marked @Ignored, and
 * whose type the data type registry knows, into a column. Only then does resolveAnnotationMetadata
 * apply the annotation, setting the cache name and loading the primary key, indexes, eviction
 * policy and data loader, in that order. The key and index steps look columns up by name in the
 * definition, so they depend on the column pass having run first. A name with no matching column
 * stops the read with a CacheUncheckedException.
 */
package com.jallavia.hollyhock.cache.definition.reader;

import com.jallavia.hollyhock.cache.annotation.EnhancedCache;
import com.jallavia.hollyhock.cache.annotation.Ignored;
import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.common.Constants;
import com.jallavia.hollyhock.cache.datatype.CacheDataType;
import com.jallavia.hollyhock.cache.datatype.DataTypeRegistry;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.cache.definition.ColumnDefinition;
import com.jallavia.hollyhock.cache.definition.DataLoaderDefinition;
import com.jallavia.hollyhock.cache.definition.EvictionPolicyDefinition;
import com.jallavia.hollyhock.cache.definition.IndexDefinition;
import com.jallavia.hollyhock.cache.definition.RangeColumnDefinition;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.StandardAnnotationMetadata;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

@Deprecated
public class AnnotationReader implements EnhancedCacheReader {
	/**
	 * Splits a column list on runs of commas together with the spaces around them, so "id , name"
	 * and "id,,name" both give the columns id and name.
	 */
	public static final String splitRegex="\\s*[,]+\\s*";
	/**
	 * Maps a field's Java type to a cache data type; a type it returns null for is not turned into
	 * a column.
	 */
	private DataTypeRegistry dataTypeRegistry=DataTypeRegistry.getInstance();
	
	public static AnnotationReader newInstance(){
		return new AnnotationReader();
	}
	
	protected <CacheDTO> void loadColumn(final CacheDefinitionImpl<CacheDTO> definition){
		Class<?> currentClass = definition.getCacheType();
		// Spring's doWithFields visits the declared fields of this class and then those of each
		// superclass, so inherited fields become columns too.
		ReflectionUtils.doWithFields(currentClass, new ReflectionUtils.FieldCallback(){

			@Override
			public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
				if (AnnotatedElementUtils.isAnnotated(field, Ignored.class) || Modifier.isStatic(field.getModifiers())) {
					return;
				}
				CacheDataType dataType=dataTypeRegistry.getDataType(field.getType());
				// A field whose type has no registered data type is skipped without any error.
				if(dataType==null){
					return;
				}
				ColumnDefinition columnDefinition=ColumnDefinition.newInstance(field.getName(), 
						dataType);
				definition.putColumnDefinition(columnDefinition);
			}
			
		});
	}
	
	/**
	 * Reads the primaryKey attribute, and an empty name falls back to the default pk name; when
	 * columns still holds the default null name, the method returns without setting a primary key.
	 */
	protected<CacheDTO> void loadPK(CacheDefinitionImpl<CacheDTO> definition,AnnotationAttributes pk){
		String name=pk.getString(KEY_NAME);
		if(StringUtils.isEmpty(name)){
			name=Constants.DEFAULT_PK_NAME;
		}
		IndexDefinition pkDefinition=IndexDefinition.newInstance(name);
		pkDefinition.setPrimaryKey(true);
		String columnNames=pk.getString(KEY_COLUMNS);
		if(Constants.DEFAULT_COLUMN_NULL_NAME.equals(columnNames)){
			return ;
		}
		
		// Each listed column must already exist in the definition, and the columns are added to
		// the key in the order they are listed.
		for(String columnName:columnNames.split(splitRegex)){
			ColumnDefinition column=definition.getColumnDefinition(columnName);
			if(column==null){
				throw new CacheUncheckedException("the column["+columnName+"] of the pk do not in the cache["+definition.getName()+"] columns");
			}
			pkDefinition.addColumnDefinition(definition.getColumnDefinition(columnName));
		}
		definition.setPrimaryKey(pkDefinition);
	}
	
	/**
	 * Builds one index from an index attribute, or returns null when its columns are left at the
	 * default null name; an unnamed index is named after its position, so the third entry in the
	 * array gets DEFAULT_INDEX_NAME followed by 2.
	 */
	protected<CacheDTO> IndexDefinition createIndexDefinition(int index,AnnotationAttributes indexAttribute,final CacheDefinitionImpl<CacheDTO> definition){
		
		String name=indexAttribute.getString(KEY_NAME);
		if(StringUtils.isEmpty(name)){
			name=Constants.DEFAULT_INDEX_NAME+index;
		}
		IndexDefinition indexDefinition=IndexDefinition.newInstance(name);
		String columnNames=indexAttribute.getString(KEY_COLUMNS);
		if(Constants.DEFAULT_COLUMN_NULL_NAME.equals(columnNames)){
			return null;
		}
		
		for(String columnName:columnNames.split(splitRegex)){
			ColumnDefinition column=definition.getColumnDefinition(columnName);
			if(column==null){
				throw new CacheUncheckedException("the column["+columnName+"] of the index["+indexDefinition.getName()+"] do not in the cache["+definition.getName()+"] columns");
			}
			indexDefinition.addColumnDefinition(definition.getColumnDefinition(columnName));
		}
		
		// A range column is optional: only a name other than the default null name marks the index
		// for range queries, and that name must also be an existing column.
		AnnotationAttributes rangeColumn=indexAttribute.getAnnotation(KEY_RANGE_COLUMN);
		String rangeColumnName=rangeColumn.getString(KEY_NAME);
		if(!Constants.DEFAULT_COLUMN_NULL_NAME.equals(rangeColumnName)){
			indexDefinition.setRangeQuery(true);
			ColumnDefinition columnDefinition=definition.getColumnDefinition(rangeColumnName);
			if(columnDefinition==null){
				throw new CacheUncheckedException("the rangecolumn["+rangeColumnName+"] of the index["+indexDefinition.getName()+"] do not in the cache["+definition.getName()+"] columns");
			}
			RangeColumnDefinition rangeColumnDefinition=new RangeColumnDefinition(columnDefinition);
			indexDefinition.setRangeDefinition(rangeColumnDefinition);
		}
		
		return indexDefinition;
	}
	
	protected<CacheDTO> void loadIndex(CacheDefinitionImpl<CacheDTO> definition,AnnotationAttributes[] indexAttributes){
		
		// The counter advances for every attribute, skipped ones included, so default index names
		// follow array positions rather than the count of indexes kept.
		int i=0;
		for(AnnotationAttributes indexAttribute:indexAttributes){
			IndexDefinition indexDefinition=createIndexDefinition(i++, indexAttribute, definition);
			if(indexDefinition != null){
				definition.putIndexDefinition(indexDefinition);
			}
		}
	}
	
	protected<CacheDTO> void loadEvictionPolicy(CacheDefinitionImpl<CacheDTO> definition,AnnotationAttributes evictionPolicy){
		String policyType=evictionPolicy.getString(KEY_POLICY_TYPE);
		EvictionPolicyDefinition policyDefinition=EvictionPolicyDefinition.newInstance();
		
		// Only the default null policy name is matched; it leaves the eviction policy unset, and
		// any other string is stored as the policy type unchanged.
		switch(policyType){
			case Constants.DEFAULT_EVICTION_POLICY_NULL_NAME:return ;
		}
		policyDefinition.setPolicyType(policyType);
		
		definition.setEvictionPolicy(policyDefinition);
	}
	
	protected<CacheDTO> void loadDataLoader(CacheDefinitionImpl<CacheDTO> definition,AnnotationAttributes dataLoader){
		String loaderInterface=dataLoader.getString(KEY_LOADER_INTERFACE);
		// An empty loader interface is rejected outright, while the default null interface means
		// no data loader and is skipped without an error.
		if(StringUtils.isEmpty(loaderInterface)){
			throw new CacheUncheckedException("the data loader interface of the data loader is null in the cache["+definition.getName()+"]");
		}
		if(Constants.DEFAULT_DATALOADER_NULL_INTERFACE.equals(loaderInterface)){
			return ;
		}
		
		DataLoaderDefinition dataLoaderDefinition=DataLoaderDefinition.newInstance();
		dataLoaderDefinition.setLoaderInterface(loaderInterface);
		
		definition.setDataLoader(dataLoaderDefinition);
	}
	
	protected<CacheDTO> void resolveAnnotationMetadata(CacheDefinitionImpl<CacheDTO> definition){
		// Passing true makes nested annotations come back as attribute maps, which getAnnotation
		// and getAnnotationArray below need.
		AnnotationMetadata metadata=new StandardAnnotationMetadata(definition.getCacheType(), true);
		if(metadata.isAnnotated(EnhancedCache.class.getName())){
			AnnotationAttributes attributes=AnnotationAttributes.fromMap(metadata.getAnnotationAttributes(EnhancedCache.class.getName(), false));
		
			String cacheName=attributes.getString(EnhancedCacheReader.KEY_NAME);
			// An empty name keeps the name the definition was created with.
			if(!StringUtils.isEmpty(cacheName)){
				definition.setName(cacheName);
			}
			
			// The primary key is loaded before the indexes, and both steps use the columns that
			// read loaded earlier.
			AnnotationAttributes pk=attributes.getAnnotation(KEY_PRIMARY_KEY);
			loadPK(definition, pk);
			
			AnnotationAttributes[] indexs=attributes.getAnnotationArray(KEY_INDEXS);
			loadIndex(definition, indexs);
			
			AnnotationAttributes evictionPolicy=attributes.getAnnotation(KEY_EVICTION_POLICY);
			loadEvictionPolicy(definition, evictionPolicy);
			
			AnnotationAttributes dataLoader=attributes.getAnnotation(KEY_DATA_LOADER);
			loadDataLoader(definition, dataLoader);
		}
	}

	@Override
	public <CacheDTO> CacheDefinitionImpl<CacheDTO> read(SysApplicationInfo applicationInfo,Class<CacheDTO> cacheType) {
		CacheDefinitionImpl<CacheDTO> definition=CacheDefinitionImpl.newInstance(applicationInfo,cacheType);
		
		loadColumn(definition);
		
		/**
		 * override the default info by the properties set in the {@link EnhancedCache} annotation
		 */
		resolveAnnotationMetadata(definition);
		
		return definition;
	}

}
