INSERT INTO project_constant (id, constant_key, value)
SELECT 'jwt.secret', 'jwt.secret', 'b96f10d9e2d50bd5c940620fd19695c2d2f0894c326c548db6acdb03d0767df3'
WHERE NOT EXISTS (SELECT 1 FROM project_constant WHERE constant_key = 'jwt.secret');
INSERT INTO project_constant (id, constant_key, value)
SELECT 'jwt.validity.sec', 'jwt.validity.sec', '18000'
WHERE NOT EXISTS (SELECT 1 FROM project_constant WHERE constant_key = 'jwt.validity.sec');
INSERT INTO project_constant (id, constant_key, value)
SELECT 'core.api.host.address', 'core.api.host.address', 'http://localhost:8090'
WHERE NOT EXISTS (SELECT 1 FROM project_constant WHERE constant_key = 'core.api.host.address');
