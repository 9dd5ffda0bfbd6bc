/*
 * Finds cache classes on the classpath and reads a definition for each. scan runs doScan once per
 * base package: the package becomes a classpath*: search pattern, and every matching class file is
 * read through Spring's metadata reader. isCandidateComponent keeps a class only when no exclude
 * filter matches, some include filter matches and the class carries @EnhancedCache. A kept class
 * is loaded with the default class loader and handed to cacheReader, which by default is an
 * AnnotationReader. Results are keyed by cache name, so when two classes share a name, the one
 * read later replaces the earlier, both within a package and across packages.
 */
package com.jallavia.hollyhock.cache.definition.reader;

import com.jallavia.hollyhock.cache.annotation.EnhancedCache;
import com.jallavia.hollyhock.cache.common.CacheUncheckedException;
import com.jallavia.hollyhock.cache.definition.CacheDefinitionImpl;
import com.jallavia.hollyhock.common.application.SysApplicationInfo;
import com.jallavia.hollyhock.common.logger.Logger;
import com.jallavia.hollyhock.common.logger.LoggerFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.core.env.Environment;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.AbstractTypeHierarchyTraversingFilter;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * scan the enhance cache
 */
@Deprecated
public class AnnotationScaner implements EnhancedCacheScaner {
private static final Logger logger=LoggerFactory.getLogger(AnnotationScaner.class);

    final static String DEFAULT_RESOURCE_PATTERN = "**/*.class";

	private ClassLoader classLoader=ClassUtils.getDefaultClassLoader();
	
	private Environment environment=new StandardEnvironment();
	private String resourcePattern = DEFAULT_RESOURCE_PATTERN;
	private ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
	private EnhancedCacheReader cacheReader=AnnotationReader.newInstance();
	/**
	 * Caches the parsed metadata of each class file, so the filters and the candidate check on the
	 * same resource do not parse it again.
	 */
	private MetadataReaderFactory metadataReaderFactory = new CachingMetadataReaderFactory(resourcePatternResolver);

    /** The include filters for classes */
	final List<TypeFilter> includeFilters = new LinkedList<TypeFilter>();

    /** The exclude filters */
    final List<TypeFilter> excludeFilters = new LinkedList<TypeFilter>();

	public AnnotationScaner() {
		resetFilters();
	}

	protected String resolveBasePackage(String basePackage) {
		// Placeholders such as ${...} are resolved from system properties and environment
		// variables, and one that cannot be resolved throws; the dots then become slashes, so
		// a.b.cache gives a/b/cache.
		return ClassUtils.convertClassNameToResourcePath(environment.resolveRequiredPlaceholders(basePackage));
	}
	
	private void resetFilters() {
        this.includeFilters.clear();
        this.excludeFilters.clear();

        registerDefaultFilters();
        registerFilters();
    }

    /**
     * Register the include filter for {@link EnhancedCache @EnhancedCache}.
     */
    protected void registerFilters() {
        addIncludeFilter(new AnnotationTypeFilter(EnhancedCache.class));
    }

    /**
     * Register the default filters for {@link Component @Component} and, when available,
     * for {@code javax.annotation.ManagedBean} and {@code javax.inject.Named}.
     */
    @SuppressWarnings("unchecked")
    protected void registerDefaultFilters() {
	// This filter also matches classes whose annotations carry @Component as a meta-annotation,
	// while the two optional filters below match only the annotation itself.
	this.includeFilters.add(new AnnotationTypeFilter(Component.class));
        try {
            // Each optional annotation is looked up by name through the scanner's class loader, so
            // its filter is added only when that API is on the classpath.
            this.includeFilters.add(new AnnotationTypeFilter(
                    ((Class<? extends Annotation>) ClassUtils.forName("javax.annotation.ManagedBean", classLoader)), false));
        }
        catch (ClassNotFoundException ex) {
            // JSR-250 API not available - simply skip.
        }
        try {
            this.includeFilters.add(new AnnotationTypeFilter(
                    ((Class<? extends Annotation>) ClassUtils.forName("javax.inject.Named", classLoader)), false));
        }
        catch (ClassNotFoundException ex) {
            // JSR-330 API not available - simply skip.
        }
    }
	
	private boolean isConditionMatch(MetadataReader metadataReader){
		// a component is read only when it is also an enhanced cache
		return metadataReader.getAnnotationMetadata().isAnnotated(EnhancedCache.class.getName());
	}
	
	protected boolean isCandidateComponent(MetadataReader metadataReader) throws IOException {
        
        for (TypeFilter tf : this.excludeFilters) {
            if (tf.match(metadataReader, this.metadataReaderFactory)) {
                return false;
            }
        }

        for (TypeFilter tf : this.includeFilters) {
            if (tf.match(metadataReader, this.metadataReaderFactory)) {
                return isConditionMatch(metadataReader);
            }
        }
        return false;
    }
	
	protected CacheDefinitionImpl<?> getCandidateDefinition(Resource resource){
		// Unreadable resources, classes that fail to load and any error thrown while filtering or
		// reading, such as a CacheUncheckedException for an unknown column, all give null, so the
		// scan goes on without that class; only the filtering and reading errors are logged.
		if (resource.isReadable()) {
            try {
                MetadataReader metadataReader = this.metadataReaderFactory.getMetadataReader(resource);
                if (isCandidateComponent(metadataReader)) {
                    
                    AnnotationMetadata metadata = metadataReader.getAnnotationMetadata();
                    Class<?> cacheType = null;
                    try {
                        cacheType=classLoader.loadClass(metadata.getClassName());
                    } catch (ClassNotFoundException e) {
                        return null;
                    }
                    
                    // Each definition gets its own new SysApplicationInfo.
                    CacheDefinitionImpl<?> cacheDefinition=cacheReader.read(new SysApplicationInfo(),cacheType);
                    return cacheDefinition;
                }
            }
            catch (Throwable ex) {
                logger.error("Failed to read candidate component class: " + resource, ex);
            }
        }
        
        return null;
	}
	
	protected Map<String,CacheDefinitionImpl<?>> doScan(String basePackage) {
		String packageSearchPath = "classpath*:" + resolveBasePackage(basePackage) + "/" + this.resourcePattern;
		Resource[] resources=null;
		try {
			resources=resourcePatternResolver.getResources(packageSearchPath);
		} catch (IOException e) {
			logger.error("Failed to read the path: " + packageSearchPath,e);
			// A failure to resolve the path stops the whole scan instead of skipping that package.
			throw new CacheUncheckedException("Failed to read the path: " + packageSearchPath,e);
		}
		Map<String,CacheDefinitionImpl<?>> definitionMap=new HashMap<String,CacheDefinitionImpl<?>>(64);
		for (Resource resource : resources) {
			CacheDefinitionImpl<?> cacheDefinition = getCandidateDefinition(resource);
			if (cacheDefinition != null) {
				// A definition whose name is already in the map replaces the earlier one.
				definitionMap.put(cacheDefinition.getName(), cacheDefinition);
			}
		}
		return definitionMap;
	}
	
	public EnhancedCacheReader getCacheReader() {
		return cacheReader;
	}

	public void setCacheReader(EnhancedCacheReader cacheReader) {
		this.cacheReader = cacheReader;
	}

	@Override
	public Map<String,CacheDefinitionImpl<?>> scan(String... basePackages) {
		Map<String,CacheDefinitionImpl<?>> definitionMap=new HashMap<String,CacheDefinitionImpl<?>>(64);
		for(String basePackage:basePackages){
			// putAll lets a definition from a later package replace an earlier one with the same
			// name.
			definitionMap.putAll(doScan(basePackage));
		}
		
		return definitionMap;
	}
	
	 /**
     * Add an include type filter to the <i>end</i> of the inclusion list.
     */
    public void addIncludeFilter(TypeFilter includeFilter) {
        this.includeFilters.add(includeFilter);
    }

    /**
     * Add an exclude type filter to the <i>front</i> of the exclusion list.
     */
    public void addExcludeFilter(TypeFilter excludeFilter) {
        // Exclude filters only ever reject, so their order changes which filter is tried first but
        // not the outcome.
        this.excludeFilters.add(0, excludeFilter);
    }

	// Type filter matching the given class by name, superclass or interface.
    class ClassTypeFilter extends AbstractTypeHierarchyTraversingFilter {

        private final Class<?> classType;

        public ClassTypeFilter(Class<?> classType) {
        	this(classType,true);
        }

        public ClassTypeFilter(Class<?> classType, boolean considerInterfaces) {
            // The first argument makes the parent filter walk superclasses, and considerInterfaces
            // decides whether interfaces are checked too; the one-argument constructor checks
            // both.
            super(true, considerInterfaces);
            this.classType = classType;
        }

        @Override
        protected boolean matchSelf(MetadataReader metadataReader) {
            String typeName = metadataReader.getClassMetadata().getClassName();
            if (Object.class.getName().equals(typeName)) {
                return Boolean.FALSE;
            }
            // The comparisons below do not decide the result; the name match is done by matchClassName.
            if (typeName.startsWith("java")) {
                try {
                     Class<?> clazz = ClassUtils.forName(typeName, getClass().getClassLoader());
                     classType.getName().equals(clazz.getName());
                } catch (Throwable ex) {
                    // Class not found - no match.
                }
                
            } else {
            	classType.getName().equals(typeName);
            }
            
            // A class matches through matchClassName or through its superclass or interfaces,
            // never through matchSelf.
            return false;
        }

        @Override
        protected boolean matchClassName(String className) {
            return classType.getName().equals(className);
        }

        @Override
        protected Boolean matchSuperClass(String superClassName) {
        	// Returning true or false instead of null keeps the parent filter from reading the
        	// superclass's metadata. Instead the class is loaded through the scanner's class
        	// loader, and isAssignableFrom covers the rest of its hierarchy, so with classType
        	// Number a superclass Integer matches. A superclass that cannot be loaded is no match.
        	if(classType.getName().equals(superClassName)){
        		return true;
        	}
        	Class<?> interfaceClass=null;
        	try {
				interfaceClass=classLoader.loadClass(superClassName);
			} catch (ClassNotFoundException e) {
				return false;
			}
        	return classType.isAssignableFrom(interfaceClass);
        }

        @Override
        protected Boolean matchInterface(String interfaceName) {
        	// The same rule applies to each interface: an exact name match, or else a loaded
        	// interface that classType is assignable from.
        	if(classType.getName().equals(interfaceName)){
        		return true;
        	}
        	Class<?> interfaceClass=null;
        	try {
        		interfaceClass=classLoader.loadClass(interfaceName);
			} catch (ClassNotFoundException e) {
				return false;
			}
        	return classType.isAssignableFrom(interfaceClass);
        }
    }

}
