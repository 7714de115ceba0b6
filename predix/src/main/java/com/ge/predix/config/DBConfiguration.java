/*
 * Builds the JPA entity manager factory and transaction manager on top of the DataSource and
 * JpaVendorAdapter beans supplied by the imported DatasourceDefinition. The factory scans the
 * built-in service broker entity package plus an optional package named by the entityPackageToScan
 * property. The transaction manager wraps that factory's EntityManagerFactory, and
 * annotation-driven transactions are switched on for the context.
 */
package com.ge.predix.config;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.util.StringUtils;

/**
 * Database Configuration
 * 
 */
@Import(value = { DatasourceDefinition.class })
@Configuration
@EnableTransactionManagement
public class DBConfiguration {

    // Defaults to empty when the property is absent, in which case only the service broker entity
    // package is scanned.
    @Value("${entityPackageToScan:}")
    private String entityPackageToScan;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private JpaVendorAdapter jpaVendorAdaptor;

    /**
     * EntityManagerFactory
     * 
     * @return LocalContainerEntityManagerFactoryBean
     */
    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory() {
        LocalContainerEntityManagerFactoryBean lcemfb = new LocalContainerEntityManagerFactoryBean();
        lcemfb.setDataSource(this.dataSource);
        lcemfb.setJpaVendorAdapter(this.jpaVendorAdaptor);
        lcemfb.setPackagesToScan(getPackageToScan());
        return lcemfb;
    }

    /**
     * TransactionManager
     * 
     * @return PlatformTransactionManager
     */
    @Bean
    public PlatformTransactionManager transactionManager() {
        JpaTransactionManager transactionManager = new JpaTransactionManager();
        // Calling entityManagerFactory() inside a @Configuration class goes through Spring's
        // proxy, so the singleton factory bean is reused rather than a second one being built.
        transactionManager.setEntityManagerFactory(this.entityManagerFactory().getObject());
        return transactionManager;
    }

    // Example: entityPackageToScan=com.example.model yields {com.example.model,
    // com.ge.predix.servicebroker.entity}; an empty or whitespace-only value fails hasText and
    // yields only the service broker package.
    private String[] getPackageToScan() {
        List<String> packages = new ArrayList<String>();
        if (StringUtils.hasText(this.entityPackageToScan)) {
            packages.add(this.entityPackageToScan);
        }
        packages.add("com.ge.predix.servicebroker.entity");
        return packages.toArray(new String[0]);
    }

}
